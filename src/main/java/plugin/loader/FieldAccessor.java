/*
 * Reads and writes one named field of a target object by reflection, including private fields
 * declared in superclasses. The field is resolved on the first get or set and cached. If no class
 * in the hierarchy declares it, that call and every later one throws NoSuchFieldException.
 */
package plugin.loader;

import java.lang.reflect.Field;

public class FieldAccessor<T> {
    private Object target;
    private String fieldName;
    private boolean initialized;
    private Field targetField;

    public FieldAccessor(Object obj, String fieldName) {
        if (obj == null) {
            throw new IllegalArgumentException("obj cannot be null");
        }
        this.target = obj;
        this.fieldName = fieldName;
    }
    private void findField()
    {
        if (initialized)
        {
            return;
        }
        // The flag is set before searching, so a failed lookup is not retried.
        initialized = true;

        Field targetField;
        Class<?> targetType;
        targetType = target.getClass();

        // The walk starts at the runtime class and stops at the first class that declares the
        // name, so a subclass field shadows a superclass field with the same name.
        while (targetType != null)
        {
            try
            {
                targetField = targetType.getDeclaredField(fieldName);
                // setAccessible is what allows private fields to be read and written.
                targetField.setAccessible(true);
                this.targetField = targetField;
                break;
            }
            catch (Exception e)
            {
                targetType = targetType.getSuperclass();
            }
        }
    }
    /**
     * Returns the value of the underlying field.
     */
    @SuppressWarnings("unchecked")
    public T get() throws IllegalAccessException, NoSuchFieldException {
        findField();
        if (targetField == null) {
            throw new NoSuchFieldException();
        }
        try {
            return (T) targetField.get(target);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("unable to cast object");
        }
    }

    /**
     * Sets the value of the underlying field.
     */
    public void set(T value) throws IllegalAccessException, NoSuchFieldException
    {
        findField();
        if (targetField == null)
        {
            throw new NoSuchFieldException();
        }
        targetField.set(target, value);
    }
}
