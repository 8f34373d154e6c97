/*
 * Declares an abstract loader manager whose static factory b builds a LoaderManagerImpl from an
 * owner that is both a LifecycleOwner and a ViewModelStoreOwner, passing in the owner's
 * ViewModelStore.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManager {

    public interface LoaderCallbacks<D> {
    }

    @Deprecated
    public abstract void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr);

    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager b(T owner) {
        return new LoaderManagerImpl(owner, owner.getViewModelStore());
    }
}
