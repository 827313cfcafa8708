/*
 * Guice creates FileModuleController eagerly as a singleton when the injector starts.
 */
package controllers

import com.google.inject.AbstractModule

class Module extends AbstractModule {
	override def configure() = {
		bind(classOf[FileModuleController]).asEagerSingleton()
	}
}
