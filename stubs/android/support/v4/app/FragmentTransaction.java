/*
 * Stand-in for the support library's FragmentTransaction, under the obfuscated names that the app
 * calls: hands on to the platform's own.
 */
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Puts the fragment into the container view. */
    public FragmentTransaction a(int containerViewId, h fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** Commits. */
    public int c() {
        return transaction.commit();
    }
}
