/*
 * Caches one PageContext per request id, restoring a stored context through StoreContextHelper
 * before creating a fresh one, and passes data-source refreshes to every cached context.
 */
package visu.platform.analyzer.page.revelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.page.support.StoreContextHelper;

public class PageContextManager {
    private Map<String, PageContext> contexts = new HashMap<String, PageContext>();

    public PageContext buildContext(String reqId){
        PageContext context=null;
        if(contexts.containsKey(reqId))
            return contexts.get(reqId);
        // A restored context is cached, then setScreen runs on its own screen to rebuild the
        // visitor and resolvers.
        if ((context = StoreContextHelper.reStorePageContext(reqId, this)) != null) {
            contexts.put(reqId, context);
            /*重新根据screen,组装vistor*/
            context.setScreen(context.getScreen());
        }else{
            context=new PageContext(reqId,this);
            contexts.put(reqId,context);
        }
        return context;
    }

    public PageContext buildContext() {
        // Not stored in the map, so getPageContext and refreshData never reach it.
        PageContext context = new PageContext(null,this);
        return context;
    }

    public List<PageContext> getPageContext(){
       return new ArrayList<PageContext>(contexts.values());
    }

    public   void removeContext(String reqId){
        contexts.remove(reqId);
    }


    /**
     * 更新新数据
     * dataSourceId:数据源ID
     */
    public  void refreshData(  String dataSourceId){
        for(PageContext  context: contexts.values()){
            context.fireUpdateData(dataSourceId );
        }
    }


}
