/*
 * Phone contact list that can be filtered by a search string. currentList points either at the
 * full list or at searchList. getCount, getItem and getView all read currentList, so the list view
 * sees only what the filter lets through. Matching is a case-sensitive substring test on the
 * contact name or the student name. Each row shows a name marked by role, the number, and the call
 * and message views, each tagged with the row's bean.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.PersonPhoneInfoBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassPhoneListAdapter extends BaseAdapter<PersonPhoneInfoBean> {
    private boolean isTeacher;
    /**
     * Replaced by the constructor with the full list, which is also what an empty search restores.
     */
    private List<PersonPhoneInfoBean> currentList = new ArrayList<>();
    private String searchString;
    /**
     * Reused across searches: it is cleared and refilled instead of being reallocated.
     */
    private final List<PersonPhoneInfoBean> searchList = new ArrayList<>();
    private Context mContext;

    public ClassPhoneListAdapter(Context ct, List<PersonPhoneInfoBean> list, boolean isteacher) {
        super(ct, list);
        this.isTeacher = isteacher;
        this.currentList = list;
        this.mContext = ct;
    }

    /**
     * A null or empty string shows the full list again. Any other string rebuilds searchList from
     * the full list. For example, "bc" matches a name "abcd" but not "ABCD".
     */
    public void setSearchString(String s) {
        this.searchString = s;
        if (TextUtils.isEmpty(searchString)) {
            currentList = list;
        } else {
            searchList.clear();
            currentList = searchList;
            initSearchData();
        }
        notifyDataSetChanged();
    }

    private void initSearchData() {
        for (PersonPhoneInfoBean bean : list) {
            // A null name or null student name simply doesn't match, rather than failing the
            // contains call.
            if ((bean.getName() != null && bean.getName().contains(searchString)) ||
                    (bean.getStudentName() != null && bean.getStudentName().contains(searchString))) {
                searchList.add(bean);
            }
        }
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public PersonPhoneInfoBean getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonPhoneInfoBean bean = currentList.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.phone_list_item, null);
        }

        TextView name = ViewHolderUtil.get(view, R.id.phone_list_item_name);
        String nameString = bean.getName();
        // Teachers see the contact's type name in brackets. Everyone else sees the student name
        // plus a parent suffix, so name "A" with student "B" gives "A(B" + suffix + ")". With an
        // empty extra value, only the name is shown.
        if (isTeacher) {
            String temp = bean.getTypeName();
            if (!TextUtils.isEmpty(temp)) {
                nameString = nameString + "(" + temp + ")";
            }
        } else {
            String temp = bean.getStudentName();
            if (!TextUtils.isEmpty(temp)) {
                nameString = nameString + "(" + temp +
                        mContext.getResources().getString(R.string.jiazhang) + ")";
            }
        }
        name.setText(nameString);
        TextView phone = ViewHolderUtil.get(view, R.id.phone_list_item_phone_num);
        phone.setText(bean.getPhoneNum());
        View makePhone = ViewHolderUtil.get(view, R.id.phone_list_item_make_phonecall);
        // The bean is stored as the tag so whoever handles a tap on these views can read which
        // contact the row holds.
        makePhone.setTag(bean);
        View sendMessage = ViewHolderUtil.get(view, R.id.phone_list_item_send_message);
        sendMessage.setTag(bean);

        View dashed = ViewHolderUtil.get(view, R.id.phone_list_item_dashed);
        // The divider is hidden only on the last row of the list currently shown, so it tracks the
        // filtered size.
        if (position == currentList.size() - 1) {
            dashed.setVisibility(View.GONE);
        } else {
            dashed.setVisibility(View.VISIBLE);
        }

        return view;
    }


}
