// Stand-in for the app store's billing service, which can't be reached here: it starts no store
// screen and answers every purchase unpaid. Only a test's own call to setPaidForTest may make it
// answer paid.
package billing;

import android.app.Activity;
import android.content.Intent;

public class BillingStandIn {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean isPaid, String sku);
    }

    private static boolean sPaid;
    private int mRequestCode = -1;
    private String mSku;
    private OnPurchaseFinishedListener mListener;

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Where the store would show its purchase screen and return through onActivityResult, the
     * stand-in returns its answer at once, through the same handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        mRequestCode = requestCode;
        mSku = sku;
        mListener = listener;
        Intent answer = new Intent().putExtra(RESPONSE_CODE, sPaid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED);
        handleActivityResult(requestCode, sPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /**
     * Returns false for a result that no purchase of this instance asked for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mListener == null) {
            return false;
        }
        boolean isPaid = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED) == BILLING_RESPONSE_RESULT_OK;
        OnPurchaseFinishedListener listener = mListener;
        mListener = null;
        mRequestCode = -1;
        listener.onPurchaseFinished(isPaid, mSku);
        return true;
    }
}
