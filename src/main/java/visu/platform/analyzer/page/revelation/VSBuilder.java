/*
 * The nested holder creates one PageContextManager when first used, and every call returns that
 * same instance.
 */
package visu.platform.analyzer.page.revelation;

public class VSBuilder {
    static private class PCManagerMaker {
        static private PageContextManager manager = new PageContextManager();
    }
    public static PageContextManager buildPageContextManager(){
        return PCManagerMaker.manager;
    }
}
