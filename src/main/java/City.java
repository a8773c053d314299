import java.util.Date;

/**
 * One row of LocalizedText.recordTable, completed from the zone row that lists the city.
 */
public final class City
{
  public String name;
  public int yaw;
  public int pitch;
  public int utcOffset;
  public int markerSlot;
  public boolean hasDst;
  public boolean dstFlag;
  /**
   * The summer-time screen's "On" row for this city.
   */
  public boolean dstOn;
  /**
   * The summer-time screen's "Off" row for this city.
   */
  public boolean dstOff;
  private int[] periods;

  public City(LocalizedText resources, int[] record, int[] zoneRow)
  {
    name = resources.getText(record[0]);
    hasDst = record[1] == 1;
    dstFlag = record[2] == 1;
    yaw = record[4];
    pitch = record[5];
    utcOffset = record[6] != 0 ? record[6] : zoneRow[1];
    markerSlot = record[7];
    int table = record[3] >= 0 ? record[3] : zoneRow[4];

    if (table >= 0)
    {
      periods = resources.getDstTable(table);
    }
  }

  public boolean isInDst(Date local)
  {
    return TimeZoneRegion.inPeriod(periods, local);
  }

  /**
   * The tables hold only one-hour shifts.
   */
  public long dstShift()
  {
    return 3600000L;
  }
}
