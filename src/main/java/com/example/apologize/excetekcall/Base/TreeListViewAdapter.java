/*
 * Feeds the ListView with the visible part of the repair tree. allNodes keeps every node in
 * TreeHelper.sort order, and visibleNodes is rebuilt from it on each notifyDataSetChanged. A row
 * click either opens another FixTree for a node with its own detail or opens or closes the node.
 * Each row is indented by its depth. The context has to be a FixTree, because each new row's code
 * button gets FixTree's btncodeClick.
 */
package com.example.apologize.excetekcall.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.apologize.excetekcall.FixTree;
import com.example.apologize.excetekcall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the repair tree that are visible: the roots and the children of open nodes, each
 * indented by its depth.
 */
public class TreeListViewAdapter extends BaseAdapter {
    Context context;
    List<Node> allNodes;
    /**
     * Filtering keeps allNodes' order, so children follow their parents only if allNodes is in
     * sort order.
     */
    List<Node> visibleNodes = new ArrayList<Node>();

    public static class ViewHolder {
        public TextView tv;
        public Button code;
    }

    public TreeListViewAdapter(Context context, List<Node> nodes) {
        this.context = context;
        this.allNodes = nodes;
        // Filled once here so getCount is right before the first notifyDataSetChanged.
        FilterVisible();
    }

    void FilterVisible() {
        visibleNodes.clear();
        for (Node node : allNodes) {
            if (node.isVisible()) visibleNodes.add(node);
        }
    }

    //有圖片/影片/說明的項目開啟其詳細頁,否則展開或收合
    public void viewclick(Node node) {
        // A node with detail never opens or closes on a row click, so its children can't be shown
        // from here.
        if (node.hasDetail()) {
            Intent intent = new Intent(context, FixTree.class);
            intent.putExtra("id", node.bean.id);
            ((Activity) context).startActivityForResult(intent, 11);
            return;
        }
        node.setExpand(!node.isExpand());
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before super so the ListView's next getCount and getView see the new rows.
        FilterVisible();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever nodes open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tree, parent, false);
            holder = new ViewHolder();
            holder.tv = convertView.findViewById(R.id.tv);
            holder.code = convertView.findViewById(R.id.btnCode);
            // Set once per inflated row view; a context other than FixTree throws
            // ClassCastException here.
            holder.code.setOnClickListener(((FixTree) context).btncodeClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Node node = visibleNodes.get(position);
        // 40 pixels per level, so a node at level 2 starts 80 pixels in.
        convertView.setPadding(node.getLevel() * 40, 0, 0, 0);
        holder.tv.setText(node.bean.code + "-" + (Common.UseChinese ? node.bean.name : node.bean.name_en));
        // Set again on every bind because a recycled view may now show a different node.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewclick(node);
            }
        });
        return convertView;
    }
}
