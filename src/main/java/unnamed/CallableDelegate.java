/*
 * A Copyable node that returns the owner held by BaseNode as its delegate and clones through
 * copyNode.
 */
package unnamed;

public final class CallableDelegate extends BaseNode implements Copyable
{
    @Override
    public final Owner getDelegate() {
        return super.owner;
    }

    @Override
    public final Object clone() {
        return this.copyNode();
    }

    public CallableDelegate(final Owner owner) {
        super(owner);
    }
}
