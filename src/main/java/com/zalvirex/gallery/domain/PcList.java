/*
 * Keeps an ordered list of Pc items for one user. Subclasses fill it from JSON by naming the JSON
 * key and building each element, and it can also be merged from other lists and futures. Items are
 * sorted with a Timestamped comparator, TimestampFactory.mostRecentComparator by default, and
 * ready applies that sort. The source JSON is kept so that toJson returns it unchanged. Lookups
 * find items by album id or by a case-insensitive part of the album name.
 */
package com.zalvirex.gallery.domain;

import com.zalvirex.gallery.activity.bits.ActivityStringPref;
import com.zalvirex.gallery.ui.Pc;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class PcList<T extends Pc> implements Timestamped, Iterable<T>, JSONable, Readyable {

  protected final User user;
  /**
   * Set only by fromJson; null otherwise.
   */
  protected JSONObject jsonSource;

  private Comparator<Timestamped> sortComparator = TimestampFactory.mostRecentComparator;
  protected final List<T> pcs = new ArrayList<T>();

  protected PcList(User user) {
    this.user = user;
  }

  public PcList(User user, JSONObject jsonSource) throws JSONException, IOException {
    this(user);
    fromJson(jsonSource);
  }

  public JSONObject toJson() {
    return jsonSource;
  }

  public String toJsonString() {
    return jsonSource != null ? jsonSource.toString() : null;
  }


  public Timestamp getMostRecentTimestamp() {
    return TimestampFactory.mostRecent(pcs);
  }

  public void sort(Comparator<Timestamped> comparator) {
    Collections.sort(pcs, comparator);
  }

  public void ready() {
    sort();
  }

  public void sort() {
    sort(sortComparator);
  }

  public Iterator<T> iterator() {
    return pcs.iterator();
  }

  /**
   * Sorts both lists in place with their comparator before comparing, so calling equals reorders
   * them.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EvaList that = (EvaList) o;

    sort();
    that.sort();

    if (pcs != null ? !pcs.equals(that.pcs) : that.pcs != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return pcs != null ? pcs.hashCode() : 0;
  }

  public boolean isEmpty() {
    return pcs == null || pcs.size() == 0;
  }

  public void fromJson(ActivityStringPref evasPref) throws JSONException, IOException {
    fromJson(evasPref.readJson());
  }

  public void add(int position, T pc) {
    pcs.add(position, pc);
  }

  /**
   * Returns the backing list itself, so changes made through it affect this PcList.
   */
  public List<T> asList() {
    return pcs;
  }

  public T get(int position) {
    return pcs.get(position);
  }

  /**
   * Skips an item already present by equals and returns false for it; add at a position and the
   * addAll methods do no such check.
   */
  public boolean add(T pc) {
    return pcs.contains(pc) ? false : pcs.add(pc);
  }

  public boolean isMoreRecentThan(EvaList other) {
    return TimestampFactory.mostRecent(pcs).after(TimestampFactory.mostRecent(other));
  }

  /**
   * Appends without checking duplicates. User.wrapObjectOrArray gives the objects found under
   * getJsonName, and each one becomes an element through elementFromJson.
   */
  public void fromJson(JSONObject jsonSource) throws JSONException, IOException {
    if (jsonSource != null) {
      this.jsonSource = jsonSource;
      List<JSONObject> objs = User.wrapObjectOrArray(jsonSource, getJsonName());
      for (JSONObject obj : objs)
        pcs.add(elementFromJson(obj));
    }
  }

  /**
   * Subclasses override this and elementFromJson so that fromJson can find and build elements.
   */
  protected String getJsonName() { return null; }

  protected T elementFromJson(JSONObject obj) throws JSONException, IOException { return null; };

  public void addAll(PcList pcList) {
    pcs.addAll(pcList.pcs);
  }

  public void addAll(PcList pcList1, PcList pcList2, PcList pcList3) {
    pcs.addAll(pcList1.pcs);
    pcs.addAll(pcList2.pcs);
    pcs.addAll(pcList3.pcs);
  }

  /**
   * Blocks on each future in turn; a failed or interrupted one throws and stops the remaining
   * merges, keeping the lists already added.
   */
  public void addAll(Future<PcList> future1, Future<PcList> future2, Future<PcList> future3) throws ExecutionException, InterruptedException {
    addAll(future1.get());
    addAll(future2.get());
    addAll(future3.get());
  }

  /**
   * Blocks on each future in order, with the same stop-on-failure behaviour as the three-future
   * form.
   */
  public void addAll(Future<PcList>... futures) throws ExecutionException, InterruptedException {
    for (Future<PcList> future : futures) {
      addAll(future.get());
    }
  }

  /**
   * Returns the first item whose album id equals id, or null; each item's album id must be
   * non-null.
   */
  public Pc findById(Long id) {
    for (T pc : pcs) {
      if (pc.getAlbumId().equals(id)) {
        return pc;
      }
    }
    return null;
  }

  /**
   * Matches a case-insensitive substring of each album name; an empty name matches every item.
   */
  public List<Pc> findByPartialName(CharSequence name) {
    String nameLower = name.toString().toLowerCase();
    List<Pc> ret = new ArrayList<Pc>();
    for (T pc : pcs)
      if (pc.getAlbum().getName().toLowerCase().contains(nameLower))
        ret.add(pc);
    return ret;
  }
}
