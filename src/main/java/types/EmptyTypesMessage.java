package types;

import app.collections.ArityLambda;
import callbacks.NoArgFunction;
import iterables.Joiner;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

import java.util.Set;

public final class EmptyTypesMessage extends ArityLambda implements NoArgFunction {
    public final Set<SimpleType> types;

    public EmptyTypesMessage(Set<? extends SimpleType> types) {
        super(0);
        this.types = (Set<SimpleType>) types;
    }

    /**
     * The set is joined into text each time this is invoked, not when the object is built.
     */
    @Override
    public Object invoke() {
        return "This collections cannot be empty! input types: " + Joiner.joinToText(this.types, null, null, null, 0, null, null, 63);
    }
}
