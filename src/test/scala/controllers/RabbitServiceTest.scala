package controllers

import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import com.rabbitmq.client.{AMQP, CancelCallback, ConnectionFactory, DeliverCallback, Delivery}
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.FileRouting.FILE_READ_FTP
import org.junit.Assert._
import org.junit.Test

class RabbitServiceTest {

  @Test def answersARequestSentThroughRabbitMQ(): Unit = {
    TestService.file("rabbit/ping.txt")
    Main.main(Array.empty)
    val connection = new ConnectionFactory().newConnection()
    try {
      val channel = connection.createChannel()
      val replyQueue = channel.queueDeclare().getQueue
      val replies = new ArrayBlockingQueue[Delivery](1)
      channel.basicConsume(replyQueue, true, ((_, reply) => replies.offer(reply)): DeliverCallback, (_ => ()): CancelCallback)
      val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId("42").build()
      channel.basicPublish(RPC_EXCHANGE, FILE_READ_FTP, properties, """{"path":"/rabbit"}""".getBytes("UTF-8"))
      val reply = replies.poll(20, TimeUnit.SECONDS)
      assertEquals("42", reply.getProperties.getCorrelationId)
      assertEquals(Seq("ping.txt"), TestService.names(new String(reply.getBody, "UTF-8")))
    } finally {
      connection.close()
    }
  }
}
