/*
 * Contract for building Exp nodes by type and FunDef definitions by name.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;

public interface ExpBuilder {
	Exp generaterExp(String type, Exp[] args);

	FunDef generaterFunDef(String name);
}
