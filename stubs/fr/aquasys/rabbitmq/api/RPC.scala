// Stand-in for the RPC base of the outside messaging library, on the served amqp-client: on construction it
// binds the queue that initRPC names to each routing key and answers every request on its reply_to queue.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, CancelCallback, ConnectionFactory, DeliverCallback, Delivery}
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  private val (queue, exchange, entries) = initRPC()
  private val handlers = entries.map { case (handler, routingKey, _) => routingKey -> handler }.toMap
  private val logUtil = new LogUtil
  private val factory = new ConnectionFactory
  factory.setUri(sys.env.getOrElse("RABBITMQ_URI", "amqp://guest:guest@localhost:5672"))
  private val channel = factory.newConnection.createChannel
  channel.exchangeDeclare(exchange, "direct")
  channel.queueDeclare(queue, false, false, false, null)
  handlers.keys.foreach(channel.queueBind(queue, exchange, _))

  private val answer: DeliverCallback = (_: String, delivery: Delivery) => {
    val body = new String(delivery.getBody, "UTF-8")
    val reply = Try(Json.parse(if (body.trim.isEmpty) "{}" else body)) match {
      case Failure(error) => jsonError(s"Request is not JSON : ${error.getMessage}", 400)
      case Success(json) => Try(handlers(delivery.getEnvelope.getRoutingKey)(json)) match {
        case Success(result) => result
        case Failure(error) =>
          logUtil.error(s"Error on ${delivery.getEnvelope.getRoutingKey} : ${error.getMessage}")
          logUtil.printError(error)
          jsonError(String.valueOf(error.getMessage), 500)
      }
    }
    val properties = delivery.getProperties
    Option(properties.getReplyTo).foreach { replyTo =>
      val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build
      channel.basicPublish("", replyTo, replyProperties, reply.getBytes("UTF-8"))
    }
  }
  channel.basicConsume(queue, true, answer, (_ => ()): CancelCallback)
}
