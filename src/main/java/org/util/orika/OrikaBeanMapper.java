/*
 * Builds an Orika mapper whose factory is filled from Spring beans: each Mapper bean becomes a
 * default class map customized by that mapper, each Converter bean is registered, and each
 * MapperFactoryConfiguration bean then adjusts the factory. Setup waits until Spring supplies the
 * application context, which calls init; Orika then runs configureFactoryBuilder and configure in
 * turn. Prototype scope gives each injection point its own mapper and factory.
 */
package org.util.orika;

import java.util.Map;

import ma.glasnost.orika.Converter;
import ma.glasnost.orika.Mapper;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.impl.ConfigurableMapper;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.util.orika.factory.MapperFactoryConfiguration;

@Component("beanMapper")
@Scope("prototype")
public class OrikaBeanMapper extends ConfigurableMapper implements
		ApplicationContextAware {

	private static final Logger log = LoggerFactory
			.getLogger(OrikaBeanMapper.class);

	private final MappingContext.Factory mappingContextFactory;

	private MapperFactory factory;

	private ApplicationContext applicationContext;

	public OrikaBeanMapper() {
		this(new MappingContext.Factory());
	}

	public OrikaBeanMapper(MappingContext.Factory mappingContextFactory) {
		// Passing false stops the superclass from running init here, because the bean scan needs
		// the application context, which is only set later.
		super(false);

		this.mappingContextFactory = mappingContextFactory;
	}

	@SuppressWarnings("rawtypes")
	private void addAllSpringBeans() {
		Map<String, Mapper> mappers = applicationContext
				.getBeansOfType(Mapper.class);
		for (Mapper mapper : mappers.values()) {
			addMapper(mapper);
		}

		Map<String, Converter> converters = applicationContext
				.getBeansOfType(Converter.class);
		for (Converter converter : converters.values()) {
			addConverter(converter);
		}

		// Configurations run last, so they see the mappers and converters already registered.
		Map<String, MapperFactoryConfiguration> configurations = applicationContext
				.getBeansOfType(MapperFactoryConfiguration.class);
		for (MapperFactoryConfiguration configuration : configurations.values()) {
			addConfiguration(configuration);
		}
	}

	private void addConfiguration(MapperFactoryConfiguration configuration) {
		log.info("Adding Configuration '{}'", configuration);
		configuration.configure(factory);
	}

	private void addConverter(Converter<?, ?> converter) {
		log.info("Adding Converter '{}'", converter);
		factory.getConverterFactory().registerConverter(converter);
	}

	@SuppressWarnings("rawtypes")
	private void addMapper(Mapper<?, ?> mapper) {
		log.info("Adding Mapper '{}'", mapper);
		// byDefault maps same-named properties of the two types, and the mapper bean's own logic
		// is layered on top.
		factory.classMap(mapper.getAType(), mapper.getBType())
				.byDefault()
				.customize((Mapper) mapper).register();
	}

	@Override
	protected void configure(MapperFactory factory) {
		// Stored before the scan because every add method writes to this field.
		this.factory = factory;

		addAllSpringBeans();
	}

	@Override
	protected void configureFactoryBuilder(
			DefaultMapperFactory.Builder factoryBuilder) {
		factoryBuilder.mappingContextFactory(mappingContextFactory);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		log.info("Setting application context '{}'", applicationContext);

		this.applicationContext = applicationContext;

		// Until this call the factory field is null, so getFactory returns null before a context
		// is set.
		init();
	}

	public MappingContext.Factory getMappingContextFactory() {
		return mappingContextFactory;
	}

	public MapperFactory getFactory() {
		return factory;
	}
}
