/*
 * Turns flat repair rows into linked Nodes and orders them for display. data2Node links each row
 * to the row whose id equals its pid. sort then lists each root followed depth-first by its
 * descendants, which is the order TreeListViewAdapter needs.
 */
package com.example.apologize.excetekcall.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the repair tree from rows and orders it for the list.
 */
public class TreeHelper {

    //兩兩建立父子關係
    public static List<Node> data2Node(List<Bean> beans) {
        List<Node> nodes = new ArrayList<Node>();
        for (Bean bean : beans) {
            nodes.add(new Node(bean));
        }
        // Compares every pair, n² steps; a row whose pid matches no id stays a root, and with
        // duplicate ids the first match in list order becomes the parent.
        for (Node child : nodes) {
            for (Node parent : nodes) {
                // The identity check keeps a row whose pid equals its own id from becoming its own
                // parent, so such a row stays a root.
                if (parent != child && parent.bean.id.equals(child.bean.pid)) {
                    child.parent = parent;
                    parent.children.add(child);
                    break;
                }
            }
        }
        return nodes;
    }

    //父節點在前,子節點依原順序在後
    public static List<Node> sort(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.parent == null) {
                AddNode(result, node);
            }
        }
        return result;
    }

    static void AddNode(List<Node> result, Node node) {
        result.add(node);
        for (Node child : node.children) {
            AddNode(result, child);
        }
    }
}
