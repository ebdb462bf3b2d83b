/*
 * Contract for firing a command of a given type against a page context.
 */
package visu.platform.analyzer.page.revelation;

import visu.platform.analyzer.page.revelation.command.ICommand;

public interface IFireCommand {

  void fire(PageContext pageContext, ICommand.CommandType commandType);
}
