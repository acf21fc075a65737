/*
 * Shows the menu categories in a ViewPager, one page per Category, opening at a chosen index and
 * keeping a title view in step with the selected page's name. onCreateView takes the list from
 * setItems or from the arguments, builds the pager on the child fragment manager, and registers
 * this fragment as the page listener.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.ViewPagerAdapter;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.transformer.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {


    private TextView mTitle;
    private ViewPager mViewPager;
    private PagerTabStrip pagerTabStrip;
    private List<Category> list;
    private int index;

    /**
     * Must be called before the fragment is added, because onCreateView reads the list and the
     * index. Both are kept in the arguments too, so a fragment the system re-creates has them.
     */
    public void setItems(List<Category> list, int index) {
        this.list = list;
        this.index = index;
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable list;
        // the Category elements must be Serializable as well for the bundle to be saved.
        args.putSerializable("list", new ArrayList<Category>(list));
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_pager, container, false);
        // list is null only when the system re-created the fragment without a setItems call, so
        // the values come back from the arguments.
        if (list == null) {
            list = (List<Category>) getArguments().getSerializable("list");
            index = getArguments().getInt("index");
        }

        mTitle = (TextView) rootView.findViewById(R.id.fragment_menu_pager_title);
        mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_menu_pager_viewpager);
        pagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_title_strip);

        // The child fragment manager keeps the page fragments nested under this one.
        mViewPager.setAdapter(new ViewPagerAdapter(getActivity(), getChildFragmentManager(), list));
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setOnPageChangeListener(this);
        // A non-zero index changes the page and so fires onPageSelected, which sets the title:
        // index 2 shows the third category's name. An empty list with index 0 throws at list.get
        // below.
        mViewPager.setCurrentItem(index);

        // onPageSelected is not fired for the initial page 0
        if(index == 0) {
            mTitle.setText(list.get(index).getName());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // i indexes the same list the adapter pages over, so page i's title is category i's name.
        mTitle.setText(list.get(i).getName());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
