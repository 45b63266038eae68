/*
 * Lays out a class timetable as a flat grid read from a two-dimensional string array in row-major
 * order, where position / column picks the row and position % column picks the cell. Cells in the
 * first column, and in the first row when the adapter is built with isTop, are styled as headers
 * on white at 12sp. Other cells get a grey background at 15sp and show a fallback string when they
 * have no name. setColumn and setList both feed the index math, so both must be called before the
 * real grid is shown.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for the class table.
 */

public class ClassTableListAdapter extends BaseAdapter<String> {

    /**
     * Rows by columns; stays null until setList, and while null getItem returns "" and getCount
     * returns a fixed six.
     */
    private String[][] mList;
    private int column=6;
    /**
     * Starts at 0, so after setList without setColumn the count is zero.
     */
    private int lines;
    private boolean isTop;

    /**
     * Create ClassTableListAdapter.
     * @param ct The Context object.
     * @param list The List for ListView item.
     * @param isTop Whether is top.
     */
    public ClassTableListAdapter(Context ct, List<String> list, boolean isTop){
        super(ct, list);
        this.isTop = isTop;
    }

    public void setColumn(int column, int lines){
        this.column = column;
        this.lines = lines;
    }
    public void setList(String[][] list){
        mList = list;
    }
    @Override
    public String getItem(int position){
        // Example: with column 6, position 13 reads row 2, cell 1.
        return mList==null ? "" : mList[position/column][position%column];
    }
    @Override
    public int getCount(){
        // Example: 5 lines of 6 columns gives 30 cells.
        return mList==null ? 6 : lines*column;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        String name = null;
        if(mList != null){
            name = mList[position/column][position%column];
        }

        if(convertView == null){
            convertView = inflater.inflate(R.layout.class_table_item, null);
        }
        final TextView className = (TextView) ViewHolderUtil.get(convertView,
                R.id.class_table_text);
        // Header cells keep whatever name the array holds, so a null header shows empty text
        // instead of the fallback.
        if(isTop && position<column){
            className.setBackgroundColor(0xffffffff);
            className.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }else if(position%column == 0){
            className.setBackgroundColor(0xffffffff);
            className.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }else{
            if(name == null){
                name = ct.getResources().getString(R.string.wu);
            }
            className.setBackgroundColor(0xfff2f2f2);
            className.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
        className.setText(name);
        return convertView;
    }
}
