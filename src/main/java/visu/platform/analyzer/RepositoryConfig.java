package visu.platform.analyzer;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The repository: the database of the settings db.*, brought up to schema.sql when the context
 * starts, and Hibernate over the project's entities on it. Class proxies keep beans injected or
 * cast by class (dataSourceTaskManager) usable.
 */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
public class RepositoryConfig {

	public static final String SCHEMA = "schema.sql";

	@Bean
	public DataSource repositoryDataSource(Environment env) {
		// A missing db.url or db.driver throws IllegalStateException. db.user may be null, and the
		// password defaults to empty. Each request opens a new connection, without pooling.
		DriverManagerDataSource dataSource = new DriverManagerDataSource(env.getRequiredProperty("db.url"),
				env.getProperty("db.user"), env.getProperty("db.password", ""));
		// The schema runs when this bean is made, so it is in place before the session factory,
		// which depends on this bean, is built.
		dataSource.setDriverClassName(env.getRequiredProperty("db.driver"));
		// every statement is CREATE ... IF NOT EXISTS, so a database made before stays as it is
		DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource(SCHEMA)), dataSource);
		return dataSource;
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource repositoryDataSource) {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(repositoryDataSource);
		// The same packages the context scans, so entities and beans come from one set of classes.
		factory.setPackagesToScan("visu.platform", "com.techstar.framework");
		Properties properties = new Properties();
		// The dialect is fixed whatever db.driver names.
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB10Dialect");
		// Hibernate leaves the schema alone, so schema.sql alone defines it.
		properties.setProperty("hibernate.hbm2ddl.auto", "none");
		factory.setHibernateProperties(properties);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		// Transactions on the class proxies run through this manager over the session factory.
		return new HibernateTransactionManager(sessionFactory);
	}
}
