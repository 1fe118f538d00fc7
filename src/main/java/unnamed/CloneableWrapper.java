/*
 * clone() returns copy(), and getOwner() exposes the owner field inherited from BaseNode.
 */
package unnamed;

public final class CloneableWrapper extends BaseNode implements Copyable {
    public CloneableWrapper(Owner owner) {
        super(owner);
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override // Copyable
    public final Owner getOwner() {
        return this.owner;
    }
}
