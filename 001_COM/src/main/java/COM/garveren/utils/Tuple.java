package COM.garveren.utils;

/**
 * Each tuple's fields are set only in its constructor and have no setters.
 */
public class Tuple {

  /**
   * A class representing a dyadic tuple.
   *
   * @param <O> The type of the first object.
   * @param <P> The type of the second object.
   */
  public static class Pair<O, P> {
    private O o;
    private P p;

    /**
     * Turns the given objects into a Pair.
     *
     * @param o
     *     The first object. Can be null.
     * @param p
     *     The second object. Can be null.
     */
    public Pair(O o, P p) {
      this.o = o;
      this.p = p;
    }

    /**
     * Returns the first objects in this tuple.
     *
     * @return The first object in this tuple. Can be null.
     */
    public O get0() {
      return o;
    }

    /**
     * Returns the second objects in this tuple.
     *
     * @return The second object in this tuple. Can be null.
     */
    public P get1() {
      return p;
    }

    /**
     * Any Pair matches regardless of its type arguments. Components are equal when both are null
     * or equals() holds. The non-short-circuit & evaluates every component.
     */
    @Override
    public boolean equals(Object o) {
      if (o == null)
        return false;
      if (!(o instanceof Tuple.Pair))
        return false;
      Pair pair = (Pair) o;
      return (this.get0() == null ? pair.get0() == null : this.get0().equals(pair.get0())) & (this.get1() == null ? pair.get1() == null : this.get1().equals(pair.get1()));
    }

    /**
     * Sum of the component hashes, with 0 for null. Equal pairs hash alike, and swapped components
     * such as Pair(a, b) and Pair(b, a) also collide.
     */
    @Override
    public int hashCode() {
      return (o != null ? o.hashCode() : 0) + (p != null ? p.hashCode() : 0);
    }
  }

  /**
   * A class representing a triadic tuple.
   *
   * @param <O> The type of the first object.
   * @param <P> The type of the second object.
   * @param <Q> The type of the third object.
   */
  public static class Triple<O, P, Q> {
    private O o;
    private P p;
    private Q q;

    /**
     * Turns the given objects into a Triple.
     *
     * @param o
     *     The first object. Can be null.
     * @param p
     *     The second object. Can be null.
     * @param q
     *     The third object. Can be null.
     */
    public Triple(O o, P p, Q q) {
      this.o = o;
      this.p = p;
      this.q = q;
    }

    /**
     * Returns the first objects in this tuple.
     *
     * @return The first object. Can be null.
     */
    public O get0() {
      return o;
    }

    /**
     * Returns the second objects in this tuple.
     *
     * @return The second object. Can be null.
     */
    public P get1() {
      return p;
    }

    /**
     * Returns the third object in this tuple.
     *
     * @return The third object. Can be null.
     */
    public Q get2() {
      return q;
    }

    /**
     * Same rules as Pair.equals, over three components.
     */
    @Override
    public boolean equals(Object o) {
      if(o == null)
        return false;
      if(!(o instanceof Triple))
        return false;
      Triple triple = (Triple) o;
      return (this.get0() == null ? triple.get0() == null : this.get0().equals(triple.get0())) & (this.get1() == null ? triple.get1() == null : this.get1().equals(triple.get1())) & (this.get2() == null ? triple.get2() == null : this.get2().equals(triple.get2()));
    }
    /**
     * Summed like Pair.hashCode, so any reordering of the three components gives the same hash.
     */
    @Override
    public int hashCode() {
      return (o != null ? o.hashCode() : 0) + (p != null ? p.hashCode() : 0) + (q != null ? q.hashCode() : 0);
    }
  }

  /**
   * A class representing a tetradic tuple.
   *
   * @param <O> The type of the first object.
   * @param <P> The type of the second object.
   * @param <Q> The type of the third object.
   * @param <R> The type of the fourth object.
   */
  public static class Quart<O, P, Q, R> {
    private O o;
    private P p;
    private Q q;
    private R r;

    /**
     * Turns the given objects into a Quart.
     *
     * @param o
     *     The first object. Can be null.
     * @param p
     *     The second object. Can be null.
     * @param q
     *     The third object. Can be null.
     * @param r
     *     The fourth object. Can be null.
     */
    public Quart(O o, P p, Q q, R r) {
      this.o = o;
      this.p = p;
      this.q = q;
      this.r = r;
    }

    /**
     * Returns the first objects in this tuple.
     *
     * @return The first object. Can be null.
     */
    public O get0() {
      return o;
    }

    /**
     * Returns the second objects in this tuple.
     *
     * @return The second object. Can be null.
     */
    public P get1() {
      return p;
    }

    /**
     * Returns the third object in this tuple.
     *
     * @return The third object. Can be null.
     */
    public Q get2() {
      return q;
    }

    /**
     * Returns the fourth object in this tuple. Can be null.
     */
    public R get3() {
      return r;
    }

    /**
     * Same rules as Pair.equals, over four components.
     */
    @Override
    public boolean equals(Object o) {
      if(o == null)
        return false;
      if(!(o instanceof Quart))
        return false;
      Quart quart = (Quart) o;
      return (this.get0() == null ? quart.get0() == null : this.get0().equals(quart.get0())) & (this.get1() == null ? quart.get1() == null : this.get1().equals(quart.get1())) & (this.get2() == null ? quart.get2() == null : this.get2().equals(quart.get2())) & (this.get3() == null ? quart.get3() == null : this.get3().equals(quart.get3()));
    }
    /**
     * Summed like Pair.hashCode, so reordered components collide.
     */
    @Override
    public int hashCode() {
      return (o != null ? o.hashCode() : 0) + (p != null ? p.hashCode() : 0) + (q != null ? q.hashCode() : 0) + (r != null ? r.hashCode() : 0);
    }
  }

  /**
   * A class representing a quintadic tuple.
   *
   * @param <O> The type of the first object.
   * @param <P> The type of the second object.
   * @param <Q> The type of the third object.
   * @param <R> The type of the fourth object.
   * @param <S> The type of the fifth object.
   */
  public static class Quint<O, P, Q, R, S> {
    private O o;
    private P p;
    private Q q;
    private R r;
    private S s;

    /**
     * Turns the given objects into a Quint.
     *
     * @param o
     *     The first object. Can be null.
     * @param p
     *     The second object. Can be null.
     * @param q
     *     The third object. Can be null.
     * @param r
     *     The fourth object. Can be null.
     * @param s
     *     The fifth object. Can be null.
     */
    public Quint(O o, P p, Q q, R r, S s) {
      this.o = o;
      this.p = p;
      this.q = q;
      this.r = r;
      this.s = s;
    }

    /**
     * Returns the first objects in this tuple.
     *
     * @return The first object. Can be null.
     */
    public O get0() {
      return o;
    }

    /**
     * Returns the second objects in this tuple.
     *
     * @return The second object. Can be null.
     */
    public P get1() {
      return p;
    }

    /**
     * Returns the third object in this tuple.
     *
     * @return The third object. Can be null.
     */
    public Q get2() {
      return q;
    }

    /**
     * Returns the fourth object in this tuple.
     *
     * @return The fourth object. Can be null.
     */
    public R get3() {
      return r;
    }

    /**
     * Returns the fifth object in this tuple.
     *
     * @return The fifth object. Can be null.
     */
    public S get4() {
      return s;
    }

    /**
     * Same rules as Pair.equals, over five components.
     */
    @Override
    public boolean equals(Object o) {
      if(o == null)
        return false;
      if(!(o instanceof Quint))
        return false;
      Quint quint = (Quint) o;
      return (this.get0() == null ? quint.get0() == null : this.get0().equals(quint.get0())) & (this.get1() == null ? quint.get1() == null : this.get1().equals(quint.get1())) & (this.get2() == null ? quint.get2() == null : this.get2().equals(quint.get2())) & (this.get3() == null ? quint.get3() == null : this.get3().equals(quint.get3())) & (this.get4() == null ? quint.get4() == null : this.get4().equals(quint.get4()));
    }
    /**
     * Summed like Pair.hashCode, so reordered components collide.
     */
    @Override
    public int hashCode() {
      return (o != null ? o.hashCode() : 0) + (p != null ? p.hashCode() : 0) + (q != null ? q.hashCode() : 0) + (r != null ? r.hashCode() : 0) + (s != null ? s.hashCode() : 0);
    }
  }
}
