/*
 * Hook that receives the mapper factory to add its own registrations.
 */
package org.util.orika.factory;

import ma.glasnost.orika.MapperFactory;

public interface MapperFactoryConfiguration {

	void configure(MapperFactory factory);
}
