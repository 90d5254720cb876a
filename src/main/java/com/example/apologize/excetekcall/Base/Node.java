/*
 * Wraps one Bean in a tree node whose parent and children links TreeHelper fills in. Depth and
 * visibility are worked out each time by walking up through the parents. Collapsing a node also
 * collapses every descendant, so reopening it shows only its direct children.
 */
package com.example.apologize.excetekcall.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * A repair row in the tree, linked to its parent and children.
 */
public class Node {
    public Bean bean;
    public Node parent;
    public List<Node> children = new ArrayList<Node>();
    boolean isExpand = false;

    public Node(Bean bean) {
        this.bean = bean;
    }

    //層級,根為0
    public int getLevel() {
        // Recursive, so a child of a root is 1 and its child is 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    //展開/收合;收合時整個子樹一併收合
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    //根節點,或父節點已展開且可見
    public boolean isVisible() {
        return parent == null || (parent.isExpand && parent.isVisible());
    }

    //有自己的圖片、影片或說明(依語言)
    public boolean hasDetail() {
        String pic = Common.UseChinese ? bean.pic : bean.pic_en;
        String con = Common.UseChinese ? bean.con : bean.con_en;
        // The film flag has no per-language field, so a film counts in both languages.
        return "V".equals(pic) || "V".equals(bean.film) || "V".equals(con);
    }
}
