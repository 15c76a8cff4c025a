/*
 * Holds one ImageFilter for each id from 0 to 3, built once at construction and handed out by id,
 * so every caller shares the same instance.
 */
package app.pages;

import app.model.ImageFilter;

import java.util.HashMap;
import java.util.Map;

public class FilterRegistry {

    private Map<Integer, ImageFilter> filters;

    public FilterRegistry(){
        registerFilters();
    }



    private void registerFilters() {
        filters = new HashMap<>();
        filters.put(0, new ImageFilter(0));
        filters.put(1, new ImageFilter(1));
        filters.put(2, new ImageFilter(2));
        filters.put(3, new ImageFilter(3));
    }

    public ImageFilter getFilter(int id){
        // The containsKey check turns an unknown id into an IllegalArgumentException instead of
        // the null that HashMap.get returns.
        if(!filters.containsKey(id)) throw new IllegalArgumentException("Filter not implemented for id: "+id);
        return filters.get(id);
    }



}
