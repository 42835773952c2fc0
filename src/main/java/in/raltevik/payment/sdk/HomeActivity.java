/*
 * Hosts the SDK home screen: a bottom navigation bar, a pay button and a fragment container that
 * starts with HomeFragment. showFragment swaps fragments and records the shown one in
 * currentFragment. onActivityResult checks currentFragment to refresh HomeFragment once
 * PaymentActivity, opened by openPayment under request code 0, returns result 1, 2 or 99.
 */
package in.raltevik.payment.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;
import com.bravalia.Sec2Pay.R;

public class HomeActivity extends AppCompatActivity 

{
    /**
     * This listener is created with the activity and attached to the bottom navigation in
     * onCreate, with code 3 passed to RefreshAndResultListener.
     */
    public final RefreshAndResultListener navigationListener = new RefreshAndResultListener(this, 3);

    public Fragment currentFragment;

    public BottomNavigationView bottomNavigation;

    @Override
    public final void onBackPressed() {
    }
    
    @Override
    public final void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Only the payment request (code 0) is handled here. Results 1, 2 and 99 call refresh when
        // HomeFragment is current, and any other fragment is left alone.
        if (n == 0) {
            if (n2 == 1 || n2 == 99 || n2 == 2) {
                Fragment currentFragment = this.currentFragment;
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment) currentFragment).refresh();
                }
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_home);
        findViewById(R.id.sdk_pay_button).setOnClickListener(new HomeClickListener(this, 1)); 
        this.bottomNavigation = findViewById(R.id.sdk_bottom_navigation);
        this.bottomNavigation.setOnNavigationItemSelectedListener(this.navigationListener);
        // Going through showFragment also puts the first fragment on the back stack and records it
        // as currentFragment.
        showFragment(new HomeFragment());
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            try {
                throw null;
            } catch (Exception e1) {
                e1.printStackTrace();
                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) null, "chargeslip", "share chargeslip"));
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/png");
                shareIntent.putExtra("android.intent.extra.STREAM", bmpUri);
               startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        }
    }

    public final void showFragment(Fragment fragment) {
       FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Op 2 replaces the container's fragment; the transaction then goes on the back stack
        transaction.replace(R.id.sdk_fragment_container, fragment, null);
        if (!transaction.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.addToBackStack(null);
        // The swap runs even after the activity has saved its state, but the change may be lost on
        // restore. currentFragment is set at once, although the commit itself runs later.
        transaction.commitAllowingStateLoss();
       this.currentFragment = fragment;
    }

    public final void openPayment() {
         Intent intent = new Intent(this, PaymentActivity.class);
         // Request code 0 routes PaymentActivity's result to the refresh check in
         // onActivityResult.
         intent.putExtra("SOURCE", 1);
         intent.putExtra("PRINT_RECEIPT", true);
        startActivityForResult(intent, 0);
    }
}
