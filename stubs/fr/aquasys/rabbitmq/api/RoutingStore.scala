// Stand-in for the exchange names of the outside messaging library.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
}
