package com.mirino.libstickercollage.stickervertical;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<StickerGroup> groups(String... names) {
        List<StickerGroup> list = new ArrayList<>();
        for (String name : names) {
            StickerGroup g = new StickerGroup();
            g.setName(name);
            list.add(g);
        }
        return list;
    }

    private static String names(List<StickerGroup> list) {
        StringBuilder sb = new StringBuilder();
        for (StickerGroup g : list) {
            sb.append(g.getName());
        }
        return sb.toString();
    }

    @Test
    public void savedOrderPutsItsNamesFirstAndNewDownloadsGoInFront() {
        StickerSortUtil sort = StickerSortUtil.getInstance();
        List<StickerGroup> list = groups("A", "B", "C");
        sort.saveItem(context, "D");
        sort.sort(context, list);
        assertEquals("no order saved yet: nothing moves", "ABC", names(list));

        sort.saveSp(context, "[\"C\",\"A\"]");
        sort.sort(context, list);
        assertEquals("CAB", names(list));

        sort.saveItem(context, "B");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        assertEquals("BCA", names(list));

        sort.saveSp(context, "[\"C\",\"A\",\"B\",\"D\"]");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        assertEquals("more saved names than groups: left as it is", "ABC", names(list));
    }
}
