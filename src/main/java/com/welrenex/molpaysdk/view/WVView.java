package com.welrenex.molpaysdk.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * The gateway's web page (not the generator of the same name in view.generator).
 */
public interface WVView extends LoadDataView {
    void viewReceipt(Bundle args);

    void closeAlert();

    void returnResults(Intent data);
}
