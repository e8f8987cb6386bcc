package br.com.meldarel.android.betocarrerroworld;

/**
 * Listener do eventbus para rastrear ações de notificação às activities ou fragmentos
 * Basta implementar no onCreate do activity / fragment:
 *        EventBus ev = BCApplication.getEventbus();
 *        ev.register(this);
 * e adicionar o método:
 *         @Subscribe
 *         public void onNotificationEvent(NotificationListener notificationListener) {
 *
 *         }
 * QUALQUER ATIVIDADE PODE IMPLEMENTAR E REAGIR A ESSA NOTIFICAÇÃO NO CONTEXTO
 */
public class NotificationListener {

}
