package visu.platform.base.dao;

/** Access to database connection resources (kept inside ConnResourceMetaInfo, so no own table). */
public interface IDatabaseMetaDao {
}
