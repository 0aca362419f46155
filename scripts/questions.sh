#!/bin/sh
# Writes the placeholder question bank into $1/values/questions.xml for aapt: the real questions
# are not part of this source. Each text names its saga and number, e.g. "Pergunta 2.31".
mkdir -p "$1/values"
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	for x in 1 2 3 4 5; do
		echo "<string name=\"quiz_saga_$x\">Saga $x</string>"
		for y in $(seq 1 60); do
			echo "<string name=\"quiz_${x}_$y\">Pergunta $x.$y</string>"
			echo "<string name=\"V_${x}_$y\">Certa $x.$y</string>"
			for f in a b c; do
				echo "<string name=\"F${f}_${x}_$y\">Errada $x.$y $(echo $f | tr abc ABC)</string>"
			done
		done
	done
	echo '</resources>'
} > "$1/values/questions.xml"
