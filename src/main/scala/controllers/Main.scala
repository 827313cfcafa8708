package controllers

import com.google.inject.Guice

/**
 * Starts the service: the eager FileModuleController of Module consumes its RabbitMQ queue.
 */
object Main {
  def main(args: Array[String]): Unit = {
    Guice.createInjector(new Module)
  }
}
