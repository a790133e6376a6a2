package com.fenrevo.paysdk.callback;

import java.util.List;

public interface ListCallback {

    void onListUpdate(List<String> emails, boolean hasMore);

    void onListResult(List<String> result, boolean success);
}
