#!/usr/bin/env bash
# Starts (or stops) a one-node Kafka broker in KRaft mode on 127.0.0.1:9092 for the kafka notifier.
# The broker comes from Maven Central (pom.xml beside this script); its files stay in kafka/target.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work="$here/target"
listening() { (echo > /dev/tcp/127.0.0.1/9092) 2>/dev/null; }

case "${1:-start}" in
start)
    if listening; then
        echo "Kafka already listens on 127.0.0.1:9092"
        exit 0
    fi
    mkdir -p "$work"
    [ -d "$work/lib" ] || mvn -q -B -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$work/lib"
    cat > "$work/server.properties" <<CONF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$work/data
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
CONF
    printf 'log4j.rootLogger=INFO, file\nlog4j.appender.file=org.apache.log4j.FileAppender\nlog4j.appender.file.File=%s/kafka.log\nlog4j.appender.file.layout=org.apache.log4j.PatternLayout\nlog4j.appender.file.layout.ConversionPattern=[%%d] %%p %%m (%%c)%%n\n' "$work" > "$work/log4j.properties"
    rm -rf "$work/data"
    cp="$work/lib/*"
    storage() { java -Dlog4j.configuration="file:$work/log4j.properties" -cp "$cp" kafka.tools.StorageTool "$@"; }
    storage format -t "$(storage random-uuid)" \
        -c "$work/server.properties" > /dev/null
    nohup java -Xmx512m -Dlog4j.configuration="file:$work/log4j.properties" -cp "$cp" kafka.Kafka \
        "$work/server.properties" > "$work/kafka.out" 2>&1 &
    echo $! > "$work/kafka.pid"
    for _ in $(seq 1 90); do
        if listening; then
            echo "Kafka started on 127.0.0.1:9092"
            exit 0
        fi
        sleep 1
    done
    echo "Kafka did not start; see $work/kafka.out and $work/kafka.log" >&2
    exit 1
    ;;
stop)
    [ -f "$work/kafka.pid" ] && kill "$(cat "$work/kafka.pid")" 2>/dev/null || true
    rm -f "$work/kafka.pid"
    ;;
*)
    echo "usage: kafka.sh [start|stop]" >&2
    exit 2
    ;;
esac
