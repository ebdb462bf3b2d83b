/*
 * Runs the trend and normal-distribution mining plugins, both end to end and directly, and checks
 * their numbers against commons-math3. createTable loads eight (x, y) points into MariaDB. The
 * first test saves a data source over them with saveModel, runs a work cell with both plugins and
 * reads their results in plugin order. The other two tests call TrendAnalyzerService and
 * NormalDistService on plain arrays. saveModel sets dsId, and dropTable needs it to mark the saved
 * source deleted and drop its derived table.
 */
package visu.platform.analyzer.page;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.runningplugin.NormalDistributionConfig;
import visu.platform.analyzer.page.meta.runningplugin.NormalDistributionItem;
import visu.platform.analyzer.page.meta.runningplugin.TrendConfig;
import visu.platform.analyzer.page.meta.runningplugin.TrendEnum;
import visu.platform.analyzer.page.meta.runningplugin.VerificationMethodEnum;
import visu.platform.analyzer.page.response.ExtraAnalyzerResult;
import visu.platform.analyzer.page.response.extra.DataPoint;
import visu.platform.analyzer.page.response.extra.NormalDistributionAnalyzerResult;
import visu.platform.analyzer.page.response.extra.SingleNormalDistribution;
import visu.platform.analyzer.page.response.extra.SingleTrendLine;
import visu.platform.analyzer.page.response.extra.TrendAnalyzerResult;
import visu.platform.analyzer.page.response.extra.VerificationResult;
import visu.platform.analyzer.page.rminner.NormalDistService;
import visu.platform.analyzer.page.rminner.TrendAnalyzerService;
import visu.platform.analyzer.page.service.IAnalyzerService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** Trend and normal-distribution plugins on a work cell, checked against commons-math3. */
public class MiningPluginsTest {
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j13_mining_points";
	/**
	 * With eight points, a linear fit has 6 degrees of freedom, hence t6 below. The largest X is
	 * 8.
	 */
	static final double[] X = {1, 2, 3, 4, 5, 6, 7, 8}, Y = {2.1, 3.9, 6.2, 7.8, 10.1, 12.2, 13.8, 16.1};

	@BeforeClass
	public static void createTable() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Builds ('p0',1.0,2.1),('p1',2.0,3.9) and so on, giving each row its own label from p0 to
		// p7.
		for (int i = 0; i < X.length; i++) rows.append(i == 0 ? "" : ",").append("('p" + i + "'," + X[i] + "," + Y[i] + ")");
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (label varchar(20), xv double, yv double)",
				"insert into " + TABLE + " values " + rows);
	}

	/**
	 * Stays null when saveModel never ran; then only the source table is dropped.
	 */
	static String dsId;

	@AfterClass
	public static void dropTable() throws Exception {
		if (dsId != null) {
			IModelService models = ServerSupport.service(IModelService.class, "iModelService");
			DataSource ds = models.findDataSourceByID(dsId);
			// The saved source is removed by setting the delete flag and saving it again.
			ds.setDeleteFlag(true);
			models.saveOrUpdateDataSource(ds);
			// The table name derived by DSTableNameSupport from the id and source table is
			// dropped, if such a table exists.
			sql("drop table if exists " + DSTableNameSupport.getTableName(dsId, TABLE));
		}
		sql("drop table if exists " + TABLE);
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	@Test
	public void trendAndNormalDistributionComeBackWithTheCell() throws Exception {
		TrendConfig trend = new TrendConfig();
		trend.setTrendWay(TrendEnum.Linear);
		trend.setShowCI(true);
		NormalDistributionItem item = new NormalDistributionItem();
		// The item names the yv measure and verifies it by Kolmogorov-Smirnov.
		item.setFormual("[yv]");
		item.setVerificationWay(VerificationMethodEnum.K_S);
		NormalDistributionConfig normal = new NormalDistributionConfig();
		normal.setItems(Arrays.asList(item));
		VSWorkCell cell = new VSWorkCell();
		cell.setRuntimeId("j13cell");
		cell.setMainDatasourceId(saveModel());
		Attribute label = new Attribute();
		label.setFormula("[label].[label]");
		// Each label from p0 to p7 occurs once, so the summed measures equal each point's own xv
		// and yv.
		cell.setRowAttributes(new ArrayList<>(Arrays.asList(label)));
		cell.setMeasures(new ArrayList<>(Arrays.asList(measure("[xv]"), measure("[yv]"))));
		// Results come back in plugin order, so extra index 0 is the trend and index 1 is the
		// distribution.
		cell.setPlugins(Arrays.<VSWorkCellRunningPlugin>asList(trend, normal));

		List<ExtraAnalyzerResult> extra = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").doAnalyzer(cell, null).getExtraResult();
		SingleTrendLine line = ((TrendAnalyzerResult) extra.get(0)).getLines().get(0);
		// A regression on raw X and Y matching the plugin shows that xv serves as x and yv as y.
		SimpleRegression reg = regression(X, Y);
		assertEquals(reg.getSlope(), line.getxMeta().getValue(), 1e-9);
		assertEquals(reg.getIntercept(), line.getInterceptMeta().getValue(), 1e-9);
		assertEquals(reg.getSignificance(), line.getP(), 1e-9);
		assertEquals(reg.getRSquare(), line.getrSquared(), 1e-12);
		assertEquals(100, line.getX().length);
		// 16.0 × 50 / 100 is 8.0, the largest X, so the point at index 50 of the 100-point grid
		// must land on it.
		assertEquals(16.0 * 50 / 100, line.getX()[50], 1e-9);
		SingleNormalDistribution nd = ((NormalDistributionAnalyzerResult) extra.get(1)).getNormalDistributionList().get(0);
		assertEquals("[yv]", nd.getMeasureFormual());
		assertEquals(StatUtils.mean(Y), nd.getMean(), 1e-9);
		// The standard deviation uses the n - 1 divisor of StatUtils.variance.
		assertEquals(Math.sqrt(StatUtils.variance(Y)), nd.getStdDev(), 1e-9);
		NormalDistribution fitted = new NormalDistribution(nd.getMean(), nd.getStdDev());
		// The p-value is the Kolmogorov-Smirnov test against a normal with the fitted mean and
		// standard deviation.
		assertEquals(new KolmogorovSmirnovTest().kolmogorovSmirnovTest(fitted, Y), nd.getvResult().getPSD(), 1e-9);
	}

	/** Linear band: yhat ± t(0.975, n-2)·s·sqrt(1 + 1/n + (x-mean)²/Sxx); polynomial: exact fit and mean band. */
	@Test
	public void trendFitsAndConfidenceBands() {
		SimpleRegression reg = regression(X, Y);
		// sxx is the sum of squared deviations of X, which equals the sample variance times n - 1.
		// s comes from SimpleRegression's mean square error, which divides by n - 2.
		double n = X.length, xbar = StatUtils.mean(X), sxx = StatUtils.variance(X) * (n - 1), s = Math.sqrt(reg.getMeanSquareError());
		double t6 = new TDistribution(6).inverseCumulativeProbability(0.975);
		assertEquals(t6, new TrendAnalyzerService(new TrendConfig()).getTvalue(6), 1e-3);
		// At 6 degrees of freedom getTvalue need only be within 1e-3 of the exact quantile, but at
		// 35 it must equal 2.021 exactly.
		assertEquals(2.021, new TrendAnalyzerService(new TrendConfig()).getTvalue(35), 0);
		SingleTrendLine line = fit(TrendEnum.Linear, 1, true, X, Y);
		// Indexes 0, 30 and 99 check the start, the interior and the end of the grid.
		for (int j : new int[] {0, 30, 99}) {
			double x = line.getX()[j], half = t6 * s * Math.sqrt(1 + 1 / n + (x - xbar) * (x - xbar) / sxx);
			assertEquals(reg.predict(x), line.getY()[j], 1e-9);
			// The tolerance is 0.1% of the half width, so a wider band allows a larger error.
			assertEquals(reg.predict(x) + half, line.getCiyup()[j], 1e-3 * half);
			assertEquals(reg.predict(x) - half, line.getCiydown()[j], 1e-3 * half);
		}
		// At the first point the band is symmetric around the fitted value.
		assertEquals(0, line.getCiyup()[0] - line.getY()[0] - (line.getY()[0] - line.getCiydown()[0]), 1e-9);

		// y = 1 + 2x + 3x² exactly: the quadratic recovers it, with or without the band
		double[] qy = new double[X.length];
		for (int i = 0; i < X.length; i++) qy[i] = 1 + 2 * X[i] + 3 * X[i] * X[i];
		for (boolean ci : new boolean[] {false, true}) {
			// The intercept goes to interceptMeta and the x term to xMeta. Each higher power goes
			// to multiXExtraMeta, which holds a single entry for degree 2.
			SingleTrendLine quad = fit(TrendEnum.MultiLinear, 2, ci, X, qy);
			assertEquals(1, quad.getInterceptMeta().getValue(), 1e-6);
			assertEquals(2, quad.getxMeta().getValue(), 1e-6);
			assertEquals(3, quad.getMultiXExtraMeta().get(0).getValue(), 1e-7);
			assertEquals(1, quad.getMultiXExtraMeta().size());
			assertEquals(1, quad.getrSquared(), 1e-12);
			double x = quad.getX()[70];
			assertEquals(1 + 2 * x + 3 * x * x, quad.getY()[70], 1e-6);
		}
		// degree 1 with the band: the line of SimpleRegression and the band of its mean
		SingleTrendLine poly1 = fit(TrendEnum.MultiLinear, 1, true, X, Y);
		assertEquals(reg.getSlope(), poly1.getxMeta().getValue(), 1e-9);
		assertEquals(reg.getSlopeStdErr(), poly1.getxMeta().getStdError(), 1e-9);
		assertEquals(reg.getSignificance(), poly1.getP(), 1e-9);
		double x = poly1.getX()[40], half = t6 * s * Math.sqrt(1 / n + (x - xbar) * (x - xbar) / sxx);
		assertEquals(reg.predict(x) + half, poly1.getCiyup()[40], 1e-9);
		assertEquals(reg.predict(x) - half, poly1.getCiydown()[40], 1e-9);

		// exponential: the band of the line fitted to ln y, mapped back
		double[] lny = new double[X.length];
		for (int i = 0; i < X.length; i++) lny[i] = Math.log(Y[i]);
		SimpleRegression ln = regression(X, lny);
		SingleTrendLine exp = fit(TrendEnum.Exp, 1, true, X, Y);
		x = exp.getX()[30];
		half = t6 * Math.sqrt(ln.getMeanSquareError()) * Math.sqrt(1 + 1 / n + (x - xbar) * (x - xbar) / sxx);
		// The exponential upper bound is compared on the log scale, where the band is additive.
		assertEquals(ln.predict(x) + half, Math.log(exp.getCiyup()[30]), 1e-3 * half);
		// logarithmic: the curve and its band start above 0, where ln x has a value
		for (boolean ci : new boolean[] {true, false}) {
			SingleTrendLine log = fit(TrendEnum.Log, 1, ci, X, Y);
			// When ci is false, the short-circuit skips the band check.
			assertTrue(log.getX()[0] > 0 && Double.isFinite(log.getY()[0]) && (!ci || Double.isFinite(log.getCiydown()[0])));
		}
		// two points leave no degree of freedom for a band
		assertTrue(Double.isNaN(fit(TrendEnum.Linear, 1, true, new double[] {1, 2}, new double[] {3, 5}).getCiyup()[50]));
	}

	/** Moments, Jarque-Bera, histogram, density curve and the KS verification of a sample. */
	@Test
	public void normalDistributionAndKsVerification() {
		double[] v = {4, 7, 5, 9, 6, 5, 8.5, 12, 6, 5};
		NormalDistributionItem item = new NormalDistributionItem();
		item.setVerificationWay(VerificationMethodEnum.K_S);
		SingleNormalDistribution nd = new NormalDistService(new NormalDistributionConfig()).doSignalMinner(v, item);
		// The ten values sum to 67.5, so the mean is 6.75.
		double mean = 6.75, sd = Math.sqrt(StatUtils.variance(v));
		assertEquals(mean, nd.getMean(), 1e-12);
		assertEquals(sd, nd.getStdDev(), 1e-12);
		assertEquals(new Skewness().evaluate(v), nd.getSkewness(), 1e-12);
		assertEquals(new Kurtosis().evaluate(v), nd.getKurtosis(), 1e-12);
		double sk = nd.getSkewness(), ku = nd.getKurtosis();
		// Jarque-Bera equals n / 6 × (S² + K² / 4) with n = 10, built from the service's own
		// skewness and kurtosis.
		assertEquals(10 / 6.0 * (sk * sk + ku * ku / 4), nd.getJarqueBera(), 1e-9);
		// 10 bins of width (12-4)/10 from 4; the largest value sits in the last bin
		assertEquals(0.8, nd.getGroupDistance(), 1e-12);
		// Bins start at 4, 4.8, 5.6 and so on. The three 5s fall in bin 1 and the two 6s in bin 2;
		// 7 is in bin 3, 8.5 in bin 5 and 9 in bin 6. 12 gives (12 - 4) / 0.8 = 10 and is placed
		// in bin 9.
		double[] counts = {1, 3, 2, 1, 0, 1, 1, 0, 0, 1};
		for (int i = 0; i < 10; i++) {
			assertEquals(4 + 0.8 * i, nd.getHistogramPoints().get(i).getX(), 1e-9);
			assertEquals("bin " + i, counts[i], nd.getHistogramPoints().get(i).getY(), 0);
		}
		NormalDistribution dist = new NormalDistribution(mean, sd);
		for (DataPoint p : nd.getPDCPoints()) assertEquals(dist.density(p.getX()), p.getY(), 1e-12);
		// The density curve starts three standard deviations below the mean.
		assertEquals(mean - 3 * sd, nd.getPDCPoints().get(0).getX(), 1e-9);
		// D+ = max(i/n - F(x(i))), D- = max(F(x(i)) - (i-1)/n) over the sorted sample
		double[] sorted = v.clone();
		Arrays.sort(sorted);
		double plus = 0, minus = 0;
		for (int i = 0; i < sorted.length; i++) {
			plus = Math.max(plus, (i + 1) / 10.0 - dist.cumulativeProbability(sorted[i]));
			minus = Math.max(minus, dist.cumulativeProbability(sorted[i]) - i / 10.0);
		}
		VerificationResult ks = nd.getvResult();
		assertEquals(plus, ks.getPositive(), 1e-12);
		// The negative deviation is reported with a minus sign.
		assertEquals(-minus, ks.getNegative(), 1e-12);
		assertEquals(new KolmogorovSmirnovTest().kolmogorovSmirnovStatistic(dist, v), ks.getAbsoluteValue(), 1e-12);
		// The z value is sqrt(n) × D, with n = 10.
		assertEquals(Math.sqrt(10) * ks.getAbsoluteValue(), ks.getzValue(), 1e-12);
		assertEquals(new KolmogorovSmirnovTest().kolmogorovSmirnovTest(dist, v), ks.getPSD(), 1e-12);
		assertEquals(10, ks.getN());

		// values that do not vary: no curve, every value in the last bin, KS not defined
		SingleNormalDistribution flat = new NormalDistService(new NormalDistributionConfig()).doSignalMinner(new double[] {3, 3, 3}, item);
		assertTrue(flat.getPDCPoints().isEmpty());
		// All three equal values fall in bin 9, the last bin.
		assertEquals(3, flat.getHistogramPoints().get(9).getY(), 0);
		assertTrue(Double.isNaN(flat.getvResult().getPSD()));
	}

	/**
	 * Drives the trend service without a database. The config sets the way, the degree and the
	 * band, and doSingleLine fills the given line in place.
	 */
	static SingleTrendLine fit(TrendEnum way, int degree, boolean ci, double[] x, double[] y) {
		TrendConfig config = new TrendConfig();
		config.setTrendWay(way);
		config.setMutilValue(degree);
		config.setShowCI(ci);
		SingleTrendLine line = new SingleTrendLine();
		new TrendAnalyzerService(config).doSingleLine(line, x, y);
		return line;
	}

	/**
	 * The measure's id equals its formula, and it sums its values.
	 */
	static Measure measure(String formula) {
		Measure m = new Measure();
		m.setId(formula);
		m.setFormula(formula);
		m.setType(MeasureTypeEnum.Value);
		m.setAggreation(AggreationEnum.Sum);
		return m;
	}

	/** A model over a SQL query on the test table, saved as a caller does. */
	static String saveModel() throws Exception {
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j13"); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName("j13 maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName("j13");
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource));
		query.setCustomSQL("select label, xv, yv from " + TABLE);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName("01"); entity.setTable(TABLE); entity.setDisplayName(TABLE);
		// The column metadata is read before the entity is saved with it.
		entity.setColumns(ServerSupport.service(IHelperService.class, "iHelperService").getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), TABLE));
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(Arrays.asList(entity));
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataSource ds = new DataSource();
		ds.setCaption("j13 points");
		ds.setConnection(connection);
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		// The data is loaded only for its column metadata, which becomes the model's logic
		// columns.
		MetaAndRows meta = models.loadMetaAndData(ds, 10);
		DataModel model = new DataModel();
		List<LogicColumn> columns = MetaDataConvertUtils.generateLogicColumns(meta.getColumns());
		// Each unique name is set to the plain column name, which the cell's formulas [xv], [yv]
		// and [label].[label] use.
		for (LogicColumn c : columns) c.setUniqueName(c.getName());
		model.setLogicColumns(columns);
		ds.setModel(model);
		// dsId is set before returning, so dropTable can clean up even if a later step fails.
		return dsId = models.saveOrUpdateDataSource(ds);
	}

	static SimpleRegression regression(double[] x, double[] y) {
		SimpleRegression r = new SimpleRegression();
		// The loop is bounded by x's length, so y must be at least as long.
		for (int i = 0; i < x.length; i++) r.addData(x[i], y[i]);
		return r;
	}
}
