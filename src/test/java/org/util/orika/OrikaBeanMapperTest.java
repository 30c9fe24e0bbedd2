/*
 * Tests that a Spring-built bean mapper copies Person fields into Dto, and that mapper, converter
 * and factory-configuration beans found in the context change the result. Each context registers
 * this class, whose component scan pulls in the package, plus one extra bean, so each test sees
 * only its own customization.
 */
package org.util.orika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.CustomMapper;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.util.orika.factory.MapperFactoryConfiguration;

/**
 * Because context() registers this class, this scan also runs there and brings in the mapper under
 * test.
 */
@ComponentScan("org.util.orika")
public class OrikaBeanMapperTest {

	public static class Person {
		public String name = "Ann";
		public Integer id = 7;
	}

	public static class Dto {
		public String name;
		public String id;
		public String note;
	}

	static class NoteMapper extends CustomMapper<Person, Dto> {
		@Override
		public void mapAtoB(Person a, Dto b, MappingContext context) {
			// Reads a global property of the mapping context, so with suffix "!" and name "Ann"
			// the note becomes "Ann!".
			b.note = a.name + context.getProperty("suffix");
		}
	}

	static class HashConverter extends CustomConverter<Integer, String> {
		@Override
		public String convert(Integer source, Type<? extends String> type, MappingContext context) {
			// The Integer 7 becomes "#7" in place of the default conversion, which gives "7".
			return "#" + source;
		}
	}

	static class NoteConfiguration implements MapperFactoryConfiguration {
		@Override
		public void configure(MapperFactory factory) {
			// Maps name into note explicitly, while byDefault still maps the same-named fields
			// name and id.
			factory.classMap(Person.class, Dto.class).field("name", "note").byDefault().register();
		}
	}

	private static ApplicationContext context(Class<?> bean) {
		return new AnnotationConfigApplicationContext(OrikaBeanMapperTest.class, bean);
	}

	@Test
	public void mapsByPropertyNames() {
		ApplicationContext context = new AnnotationConfigApplicationContext("org.util.orika");
		MapperFacade mapper = (MapperFacade) context.getBean("beanMapper");
		Dto dto = mapper.mapAsList(Arrays.asList(new Person()), Dto.class).get(0);
		assertEquals("Ann", dto.name);
		assertEquals("7", dto.id);
		// A second lookup must return a different instance, so the bean cannot be a singleton.
		assertNotSame(mapper, context.getBean("beanMapper"));
	}

	@Test
	public void appliesMapperBeans() {
		OrikaBeanMapper mapper = context(NoteMapper.class).getBean(OrikaBeanMapper.class);
		// Set before map, because the suffix is read only when the mapping runs.
		mapper.getMappingContextFactory().getGlobalProperties().put("suffix", "!");
		Dto dto = mapper.map(new Person(), Dto.class);
		assertEquals("Ann", dto.name);
		assertEquals("Ann!", dto.note);
	}

	@Test
	public void appliesConverterBeans() {
		assertEquals("#7", context(HashConverter.class).getBean(MapperFacade.class).map(new Person(), Dto.class).id);
	}

	@Test
	public void configuresFactoryWithConfigurationBeans() {
		assertEquals("Ann", context(NoteConfiguration.class).getBean(MapperFacade.class).map(new Person(), Dto.class).note);
	}

	@Test
	public void usesGivenMappingContextFactory() {
		MappingContext.Factory factory = new MappingContext.Factory();
		factory.getGlobalProperties().put("suffix", "?");
		OrikaBeanMapper mapper = new OrikaBeanMapper(factory);
		// The context supplies NoteMapper, while the factory given to the constructor supplies the
		// "?" suffix, giving "Ann?".
		mapper.setApplicationContext(context(NoteMapper.class));
		assertEquals("Ann?", mapper.getFactory().getMapperFacade().map(new Person(), Dto.class).note);
	}
}
