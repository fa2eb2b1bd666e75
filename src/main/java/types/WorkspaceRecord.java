/*
 * A plain holder for one space's attributes, filled and read through paired getters and setters
 * with no checks, conversion or serialization of its own. Numeric fields start at 0 and object
 * fields at null. Unlike the Thrift types beside it, it has no set flags, so a 0 cannot be told
 * from a value never given. It defines no equals or hashCode, so two records with the same values
 * are still distinct objects.
 */
package types;

import workspace.WorkspaceType;

/**
 * One space as the service describes it (a row of the workspaces table).
 */
public class WorkspaceRecord {
  private String guid;
  private int contactId;
  private String name;
  private String backingNotebookGuid;
  /**
   * The two service times are raw longs stored as given; no unit conversion happens here.
   */
  private long serviceCreated;
  private long serviceUpdated;
  private int userId;
  private int updateSequenceNum;
  private int sharingUpdateCounter;
  private String descriptionText;
  /**
   * The space's kind, held as a WorkspaceType and null until set.
   */
  private WorkspaceType workspaceType;

  public String getGuid() { return guid; }
  public void setGuid(String guid) { this.guid = guid; }
  public int getContactId() { return contactId; }
  public void setContactId(int contactId) { this.contactId = contactId; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getBackingNotebookGuid() { return backingNotebookGuid; }
  public void setBackingNotebookGuid(String backingNotebookGuid) { this.backingNotebookGuid = backingNotebookGuid; }
  public long getServiceCreated() { return serviceCreated; }
  public void setServiceCreated(long serviceCreated) { this.serviceCreated = serviceCreated; }
  public long getServiceUpdated() { return serviceUpdated; }
  public void setServiceUpdated(long serviceUpdated) { this.serviceUpdated = serviceUpdated; }
  public int getUserId() { return userId; }
  public void setUserId(int userId) { this.userId = userId; }
  public int getUpdateSequenceNum() { return updateSequenceNum; }
  public void setUpdateSequenceNum(int updateSequenceNum) { this.updateSequenceNum = updateSequenceNum; }
  public int getSharingUpdateCounter() { return sharingUpdateCounter; }
  public void setSharingUpdateCounter(int sharingUpdateCounter) { this.sharingUpdateCounter = sharingUpdateCounter; }
  public String getDescriptionText() { return descriptionText; }
  public void setDescriptionText(String descriptionText) { this.descriptionText = descriptionText; }
  public WorkspaceType getWorkspaceType() { return workspaceType; }
  public void setWorkspaceType(WorkspaceType workspaceType) { this.workspaceType = workspaceType; }
}
