package collect;

import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Adds the field value of each record it is handed, where it has one, into the set. */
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
        Object value = ((Map) record).get(field);
        if (value != null) {
            set.add(value);
        }
        return Unit.INSTANCE;
    }
}
