package app.sync.model;

import app.sync.batch.BatchItem;

/**
 * In-memory form of one copied_contacts row. CopiedContactStore.fromCursor builds it from a cursor
 * that uses that store's column order.
 */
public class CopiedContact implements BatchItem {

  public long id;

  public Integer contactVersion;

  // raw contact id of the source row
  public long srcRawId;

  // contact id of the source row
  public long srcContactId;

  // internal raw id from android contacts database
  public Long destRawId;

  public String srcAccountName;

  public String srcAccountType;

  public String destAccountName;

  public String destAccountType;

  // group copied rows for later aggregation
  public long mergeId;

  // current raw version from database
  public int srcRawVersion;

  // current version of destination row
  public int destRawVersion;

  public boolean overridePhoto;

  /**
   * The parameter order differs from the field order, and srcRawVersion comes fourth. destRawId is
   * a Long because the column stays NULL until the row is linked.
   */
  public CopiedContact(long id, long srcRawId, long srcContactId, int srcRawVersion,
    Long destRawId, String srcAccountName, String srcAccountType, String destAccountName,
    String destAccountType, int destRawVersion, long mergeId, int overridePhoto) {

    this.id = id;
    this.srcContactId = srcContactId;
    this.srcRawId = srcRawId;
    this.destRawId = destRawId;
    this.srcAccountName = srcAccountName;
    this.srcAccountType = srcAccountType;
    this.destAccountName = destAccountName;
    this.destAccountType = destAccountType;
    this.mergeId = mergeId;
    this.srcRawVersion = srcRawVersion;
    this.destRawVersion = destRawVersion;

    // Only exactly 1 turns the flag on. 0, NULL-read-as-0 or any other value leaves it false.
    if (overridePhoto == 1) {
      this.overridePhoto = true;
    }

  }

}
