/*
 * Robolectric unit tests for the network check, number formatting, and tree building and
 * visibility. bean builds a row with the given id and pid and no detail flags. ids writes the
 * visible nodes as id then level, so the expected strings show both order and depth.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.apologize.excetekcall.Base.Bean;
import com.example.apologize.excetekcall.Base.NetWork;
import com.example.apologize.excetekcall.Base.Node;
import com.example.apologize.excetekcall.Base.SelfFormat;
import com.example.apologize.excetekcall.Base.TreeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void checkNetWorkStateFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // With the default Robolectric network this is true; after the active network is set to
        // null, both the return value and NetWork.IsNetOpen are expected to be false.
        assertTrue(NetWork.CheckNetWorkState(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetWork.CheckNetWorkState(context));
        assertFalse(NetWork.IsNetOpen);
    }

    @Test
    public void selfFormatRoundsHalfUp() {
        // Halves round away from zero: 2.5 gives "3" and -2.5 gives "-3", not "2" and "-2".
        assertEquals("3", new SelfFormat("0").format(2.5));
        assertEquals("-3", new SelfFormat("0").format(-2.5));
    }

    static Bean bean(String id, String pid) {
        // Empty detail flags make hasDetail false, and a pid of "" matches no id, so such a row
        // becomes a root.
        return new Bean(id, pid, "c" + id, "n" + id, "e" + id, "", "", "", "", "");
    }

    static String ids(List<Node> nodes) {
        StringBuilder sb = new StringBuilder();
        // "31" means node 3 at level 1; invisible nodes are skipped.
        for (Node node : nodes) if (node.isVisible()) sb.append(node.bean.id).append(node.getLevel()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void treeHelperOrdersParentsFirstWithDepth() {
        List<Node> nodes = TreeHelper.data2Node(Arrays.asList(bean("3", "1"), bean("1", ""), bean("4", "3"), bean("2", "1")));
        // Every node is opened so all are visible; the expected order is root 1, its child 3 with
        // 3's child 4, then 1's other child 2 in input order.
        for (Node node : nodes) node.setExpand(true);
        assertEquals("10 31 42 21", ids(TreeHelper.sort(nodes)));
    }

    @Test
    public void closingANodeHidesItsWholeSubtree() {
        List<Node> nodes = TreeHelper.sort(TreeHelper.data2Node(Arrays.asList(bean("1", ""), bean("2", "1"), bean("3", "2"), bean("4", "1"))));
        // New nodes start closed, so only the root shows.
        assertEquals("10", ids(nodes));
        nodes.get(0).setExpand(true);
        assertEquals("10 21 41", ids(nodes));
        nodes.get(1).setExpand(true);
        assertEquals("10 21 32 41", ids(nodes));
        // Closing the root also closes node 2, so reopening the root shows 2 and 4 but not 3.
        nodes.get(0).setExpand(false);
        nodes.get(0).setExpand(true);
        assertEquals("10 21 41", ids(nodes));
    }
}
