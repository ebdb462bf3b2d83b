/*
 * Hands the screen to the given visitor at construction and keeps no state.
 */
package visu.platform.analyzer.page.revelation;

import visu.platform.analyzer.page.meta.VSScreen;

public class PageParameterDependcyResolver {

    public PageParameterDependcyResolver(VSScreen screen, MetaVisitor visitor) {
        visitor.visit(screen);
    }

}
