package lambdas;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/** Adapts a Kotlin function to a listener. kind tells the uses apart; 6 is a Task's success listener. */
public final class ListenerAdapter implements OnSuccessListener {
  public final int kind;
  public final Function1 function;

  public ListenerAdapter(int kind, Function1 function) {
    this.kind = kind;
    this.function = function;
  }

  @Override
  public void onSuccess(Object result) {
    function.invoke(result);
  }
}
