/*
 * Contract for objects that carry out one command against a page context.
 */
package visu.platform.analyzer.page.revelation.provider;

import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.command.ICommand;

public interface CmdExecutor {
	public void processAnalyzer(ICommand cmd, PageContext pageContext);
}
