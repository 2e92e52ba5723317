/*
 * Wraps a list of GridItemTool so that it can be passed around as one event object.
 */
package cn.drarorio.model;

import java.util.ArrayList;
import java.util.List;

public class GridItemToolEventList {
    private ArrayList<GridItemTool> m_list;
    public GridItemToolEventList(List<GridItemTool> mlist){
        // The cast requires the caller to pass an actual ArrayList, otherwise a ClassCastException
        // is thrown. The list is stored by reference, so later changes by the caller show through
        // getM_list.
        m_list = (ArrayList)mlist;
    }
    public ArrayList<GridItemTool> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<GridItemTool> m_list) {
        this.m_list = m_list;
    }
}
