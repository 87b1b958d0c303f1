package expo.modules.camera;

import androidx.lifecycle.Observer;

import core.FunctionType;

import kotlin.jvm.functions.Function1;

import support.Checks;
import support.FunctionHolder;

/**
 * An Observer that delegates to a function. Equality goes by that function, so two wrappers around
 * one function count as the same observer.
 */
final class FunctionWrapper implements Observer, FunctionHolder {
    private final Function1 function;

    FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    /**
     * Any Observer that is also a FunctionHolder compares by delegate, which keeps equals
     * consistent with hashCode.
     */
    public final boolean equals(Object other) {
        if ((other instanceof Observer) && (other instanceof FunctionHolder)) {
            return Checks.areEqual(getFunctionDelegate(), ((FunctionHolder) other).getFunctionDelegate());
        }
        return false;
    }

    @Override // support.FunctionHolder
    public final FunctionType getFunctionDelegate() {
        return this.function;
    }

    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
