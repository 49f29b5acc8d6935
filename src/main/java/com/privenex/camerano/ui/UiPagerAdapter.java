/*
 * Adapter that creates page fragments from class names in the order of its tag-to-class map, and
 * tracks the created pages as BaseUi by tag through weak references. getItem instantiates a
 * fragment, records it and notifies listeners, and destroyItem removes its record. getItemPosition
 * always returns POSITION_NONE, so notifyDataSetChanged recreates every page. saveState returns
 * null, so no fragment state is saved.
 */
package com.privenex.camerano.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privenex.camerano.App;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps page tag to fragment class name; the order of the entries gives each page's position.
     */
    private IndexedHashMap<String,String> mPages;
    private Context mContext;
    /**
     * Weak references do not keep fragments alive, so getUi can return null after a page is
     * collected.
     */
    private IndexedHashMap<String, WeakReference<BaseUi>> mUis;
    private WeakArrayList<Listener> mListeners;
    

    public UiPagerAdapter(FragmentManager fm) {
        super(fm);
        mPages = new IndexedHashMap<String,String>();
        mContext = App.getContext();
        mUis = new IndexedHashMap<String,WeakReference<BaseUi>>();
        mListeners = new WeakArrayList<Listener>();
    }

    public void addListener(Listener listener){
        mListeners.addUnique(listener);
    }
    
    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);
	    // Entries are keyed by tag, so the destroyed page's entry is found by its fragment.
	    if(mUis != null)
	    	for(Iterator<WeakReference<BaseUi>> it = mUis.values().iterator(); it.hasNext(); )
	    		if(it.next().get() == object)
	    			it.remove();
	}

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = Fragment.instantiate(mContext, mPages.get(position));
        // The cast requires every page class to implement BaseUi; otherwise a ClassCastException
        // is thrown here.
        mUis.put(mPages.getKey(position),  new WeakReference<BaseUi>( (BaseUi)f ));
        
        notifyOnCreateUiListeners((BaseUi)f);
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position);
    }
    
    public BaseUi getUi(String tag){
    	// Returns null for a tag whose page has not been created or whose record was removed.
    	if(mUis.get(tag) != null)
    		return mUis.get(tag).get();
    	else
    		return null;	
    }
    public int getUiPosition(String tag){
    	return mPages.getKeyIndex(tag);
    }
    
    public String getUiTag(int index){
    	return mPages.getKey(index);
    }
    public List<BaseUi> getUis(){
    	List<BaseUi> list = new ArrayList<BaseUi>();
    	for(WeakReference<BaseUi> wi: mUis.values()){
    		BaseUi ui = wi.get();
    		if(ui != null)
    			list.add(ui);
    	}
    	
    	return list;
    }
    
    public void notifyOnCreateUiListeners(BaseUi ui){
        for(Listener listener: mListeners){
            listener.onCreateUi(ui);
        }
    }
    
    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }
    
    @Override
   	public Parcelable saveState()
    {
    	return null;
    }
	public void setUis(IndexedHashMap<String, UiInfo> pages){

		// Null means no pages: a new empty map makes getCount return 0, which is how release
		// empties the pager.
		if(pages == null)
			mPages = new IndexedHashMap<String,String>();
		else {
			mPages.clear();

			for (UiInfo page : pages.values()) {

				// Only the tag and class name are kept, so UiInfo.title is dropped and
				// getPageTitle returns the class name.
				mPages.put(page.tag, page.className);

			}
		}
        // Since getItemPosition returns POSITION_NONE, this rebuilds every page from the new map.
        notifyDataSetChanged();       
	}


    public interface Listener{
        public void onCreateUi(BaseUi ui);
    }
	public static class UiInfo{
		public UiInfo(String tag, String title, String className){
			this.tag= tag;
			this.title=title;
			this.className=className;
		}
		
		String tag;
		String title;
		String className;
	}

}
