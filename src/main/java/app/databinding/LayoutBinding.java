/*
 * Base class for the hand-written bindings. Subclasses pass how many observables they watch,
 * register those observables, and fill their views in executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the app's hand-written bindings share: no variables set by id, a rebind when an observable
 * they watch changes, and views re-read from the model whenever they are bound.
 */
abstract class LayoutBinding extends ViewDataBinding {

    LayoutBinding(DataBindingComponent component, View root, int observedFields) {
        super(component, root, observedFields);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable ids are handled, so values reach a binding only through the subclass's own
        // setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every watched change counts, so any observable update requests a rebind.
        return true;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    /** ViewDataBinding runs executeBindings only while this holds. */
    @Override
    public boolean hasPendingBindings() {
        return true;
    }
}
