package com.fenrirel.sum_up_competitive.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.esotericsoftware.kryonet.rmi.ObjectSpace;

class KryoRegistrar {

    // Because objects sent over the network must be registered with both the server and the client.
    static void registerKryoClasses(EndPoint endPoint) {

        // Kryo assigns ids in registration order, so both ends must register the same classes in
        // the same order.
        Kryo kryo = endPoint.getKryo();

        // ObjectSpace's own classes are needed for RMI calls to serialise.
        ObjectSpace.registerClasses(kryo);

        kryo.register(OnlineGameService.class);
        kryo.register(MatchListener.class);
        kryo.register(MatchFoundListener.class);

        kryo.register(String[].class);
        kryo.register(String.class);
        kryo.register(int[].class);

        kryo.register(boolean.class);
        kryo.register(long.class);

        kryo.register(byte[].class);
        kryo.register(byte[][].class);

    }

}
