package collect;

import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Adds the field value of each record it is handed into the set. */
public final class CollectIntoSet implements Function1 {
    public final int kind;
    public final Set set;
    public final String field;

    public CollectIntoSet(int kind, Set set, String field) {
        this.kind = kind;
        this.set = set;
        this.field = field;
    }

    @Override
    public Object invoke(Object record) {
        set.add(((Map) record).get(field));
        return Unit.INSTANCE;
    }
}
