/*
 * Adapts a Kotlin Function1 into a LiveData Observer that forwards every value to the function.
 * Equality and hash code follow the wrapped function, so two wrappers around equal functions
 * compare equal.
 */
package scanner;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

public final class ObserverWrapper implements Observer, FunctionAdapter {
    public final Function1 function;
    public ObserverWrapper(Function1 function) {
        super();
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object t) {
        function.invoke(t);
    }

    @Override
    public final boolean equals(Object other) {
        // Only objects that are both Observer and FunctionAdapter can be equal, and they are
        // judged by their delegates.
        if ((other instanceof Observer) && (other instanceof FunctionAdapter)) {
            Function own = function;
            Function others = ((FunctionAdapter) other).getFunctionDelegate();
            return own.equals(others);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return function.hashCode();
    }
}
