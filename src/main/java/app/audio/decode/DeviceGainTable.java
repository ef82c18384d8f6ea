/*
 * Builds, on the first call only, a static table mapping device model names to gain factors, then
 * looks up the current Build.MODEL in it.
 */
package app.audio.decode;

import android.os.Build;

import java.util.HashMap;

public class DeviceGainTable {
    private static HashMap<String,Float> gainTable;

    public static void initGainTable()
    {
        // Later calls return here, so the table is filled once.
        if (gainTable != null)
        {
            return;
        }
        gainTable = new HashMap<String,Float>();
        gainTable.put("HUAWEI G750-T01",0.25f);
        gainTable.put("M351",0.25f);
        gainTable.put("NX403A",0.25f);
        gainTable.put("Coolpad8198T",0.5f);
        gainTable.put("Coolpad8750",0.25f);
        Object val = gainTable.get(Build.MODEL);
        if (val != null)
        {
            Float.parseFloat(val.toString());
        }
    }
}
