import java.util.Date;

/**
 * One row of LocalizedText.zoneRows: a time zone with its offset, its daylight-saving table and
 * the zone below it on the summer-time screen.
 */
public final class TimeZoneRegion
{
  public int code;
  public int offset;
  public int kind;
  public boolean hasDst;
  public boolean marked;
  public String[] labels;
  /**
   * The summer-time screen's "On" row: the zone counts as active whatever its table says.
   */
  public boolean dstOn;
  /**
   * The summer-time screen's "Off" row: the zone never counts as active.
   */
  public boolean dstOff;
  public TimeZoneRegion child;
  private int[] periods;

  public TimeZoneRegion(LocalizedText resources, int[] row)
  {
    code = row[0];
    offset = row[1];
    kind = row[2];
    hasDst = row[3] == 1;
    marked = row[7] != 0;
    labels = resources.getWrappedLines(code);

    if (row[4] >= 0)
    {
      periods = resources.getDstTable(row[4]);
    }

    if (row[13] >= 0)
    {
      child = new TimeZoneRegion(resources, resources.zoneRows[row[13]]);
    }
  }

  public boolean isActive(Date date)
  {
    if (dstOn)
    {
      return true;
    }

    if (dstOff)
    {
      return false;
    }

    return inPeriod(periods, date);
  }

  /**
   * Whether the date lies in one of the table's start/end pairs, which count wall-clock time in
   * tens of seconds. No table means no daylight saving.
   */
  static boolean inPeriod(int[] periods, Date date)
  {
    if (periods == null)
    {
      return false;
    }

    long time = date.getTime() / 10000;

    for (int pair = 0; pair + 1 < periods.length; pair += 2)
    {
      if (periods[pair] <= time && time < periods[pair + 1])
      {
        return true;
      }
    }

    return false;
  }
}
