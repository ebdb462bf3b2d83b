/*
 * Marks columns as converted when the cube lacks them. Each column routed here is checked through
 * the manager against the cube, using its raw formula and its role, and a failed lookup sets its
 * converted flag.
 */
package visu.platform.analyzer.page.meta;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.page.builder.IDataCubeManager;

public class ColumnRoleVisitorImpl implements ColumnRoleVisitor {
    DataCube cube;
    IDataCubeManager manager;

    public ColumnRoleVisitorImpl(DataCube cube, IDataCubeManager manager) {
        this.cube = cube;
        this.manager = manager;
    }

    @Override
    public void visitor(VSWorkCell cell) {
        cell.accept(this);
    }

    @Override
    public void visitor(Column col) {
        col.accept(this);
    }

    @Override
    public void visitor(Attribute attr) {
        boolean exist = manager.indicateDimensionFromCube(cube, attr.getOrignalFormula(), RoleEnum.Dimension);
        // The flag is only ever set to true here and never cleared, so a column marked once stays
        // marked on later visits.
        if (!exist) {
            attr.setConverted(true);
        }
    }

    @Override
    public void visitor(Measure m) {
        boolean exist = manager.indicateDimensionFromCube(cube, m.getOrignalFormula(), RoleEnum.Measure);
        if (!exist) {
            m.setConverted(true);
        }
    }

}
