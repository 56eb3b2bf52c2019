// Stand-in for Google Play services' small tagged wrapper (here the map's UiSettings around its delegate).
package holders;

public final class TaggedHolder {
    public final int tag;
    public final Object target;

    public TaggedHolder(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }
}
