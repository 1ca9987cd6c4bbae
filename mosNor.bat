java -Xmx4096m -jar "%~dp0target\MosaicNormalization.jar"
