varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform lowp float specIntensity;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    lowp float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(color.rgb, vec3(gray), specIntensity), color.a);
}
