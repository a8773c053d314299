import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The world model the canvas reads: the cities, the 27 regions of the globe, the time format and
 * the saved view, which a record store keeps across restarts.
 */
public final class SaveStore
{
  private static final String VIEW_STORE = "view";

  public Vector cities;
  private TimeZoneRegion[] regions;
  private LocalizedText resources;
  private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

  public SaveStore(LocalizedText resources)
  {
    this.resources = resources;
    int[][] zoneRows = resources.zoneRows;
    int[] zoneOfCity = new int[resources.recordTable.length];
    boolean[] isChild = new boolean[zoneRows.length];
    int regionCount = zoneRows.length;

    for (int row = 0; row < zoneRows.length; row++)
    {
      for (int value = 14; value < zoneRows[row].length; value++)
      {
        zoneOfCity[zoneRows[row][value]] = row;
      }

      if (zoneRows[row][13] >= 0)
      {
        isChild[zoneRows[row][13]] = true;
        regionCount--;
      }
    }

    cities = new Vector(resources.recordTable.length);

    for (int index = 0; index < resources.recordTable.length; index++)
    {
      cities.addElement(new City(resources, resources.recordTable[index], zoneRows[zoneOfCity[index]]));
    }

    // The regions run from west to east, in the order of the canvas's yawRanges.
    regions = new TimeZoneRegion[regionCount];
    int count = 0;

    for (int row = 0; row < zoneRows.length; row++)
    {
      if (!isChild[row])
      {
        TimeZoneRegion region = new TimeZoneRegion(resources, zoneRows[row]);
        int slot = count++;

        while (slot > 0 && regions[slot - 1].offset > region.offset)
        {
          regions[slot] = regions[slot - 1];
          slot--;
        }

        regions[slot] = region;
      }
    }
  }

  public TimeZoneRegion regionAt(int index)
  {
    return regions[index];
  }

  /**
   * The time of day of a date that already holds the zone's offset, so it is read in GMT.
   */
  public String formatTime(Date date, String localeId)
  {
    calendar.setTime(date);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    String minutes = (minute < 10 ? ":0" : ":") + minute;

    if (resources.twelveHourClock)
    {
      return (hour % 12 == 0 ? 12 : hour % 12) + minutes + (hour < 12 ? " AM" : " PM");
    }

    return (hour < 10 ? "0" : "") + hour + minutes;
  }

  public void save(int screen, int a, int b)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(screen);
      out.writeInt(a);
      out.writeInt(b);
      writeRecord(VIEW_STORE, bytes.toByteArray());
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public int[] readState()
  {
    int[] state = new int[3];
    byte[] record = readRecord(VIEW_STORE);

    if (record != null)
    {
      try
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));

        for (int index = 0; index < state.length; index++)
        {
          state[index] = in.readInt();
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    return state;
  }

  public void resetSettings()
  {
    deleteRecord(VIEW_STORE);

    for (int index = 0; index < regions.length; index++)
    {
      for (TimeZoneRegion zone = regions[index]; zone != null; zone = zone.child)
      {
        zone.dstOn = false;
        zone.dstOff = false;
      }
    }

    for (int index = 0; index < cities.size(); index++)
    {
      City city = (City) cities.elementAt(index);
      city.dstOn = false;
      city.dstOff = false;
    }
  }

  /**
   * Reads city names and region labels again after a language change; choices stay.
   */
  public void applyLocale(LocalizedText resources)
  {
    this.resources = resources;

    for (int index = 0; index < cities.size(); index++)
    {
      ((City) cities.elementAt(index)).name = resources.getText(resources.recordTable[index][0]);
    }

    for (int index = 0; index < regions.length; index++)
    {
      for (TimeZoneRegion zone = regions[index]; zone != null; zone = zone.child)
      {
        zone.labels = resources.getWrappedLines(zone.code);
      }
    }
  }

  /**
   * Replaces the single record of the named record store.
   */
  static void writeRecord(String store, byte[] data) throws Exception
  {
    deleteRecord(store);
    RecordStore records = RecordStore.openRecordStore(store, true);

    try
    {
      records.addRecord(data, 0, data.length);
    }
    finally
    {
      records.closeRecordStore();
    }
  }

  /**
   * The single record of the named record store, or null when nothing was written.
   */
  static byte[] readRecord(String store)
  {
    try
    {
      RecordStore records = RecordStore.openRecordStore(store, false);

      try
      {
        // writeRecord makes the store anew, so its one record has id 1.
        return records.getRecord(1);
      }
      finally
      {
        records.closeRecordStore();
      }
    }
    catch (Exception exception)
    {
      return null;
    }
  }

  static void deleteRecord(String store)
  {
    try
    {
      RecordStore.deleteRecordStore(store);
    }
    catch (Exception exception)
    {
      // Nothing was saved under that name.
    }
  }
}
